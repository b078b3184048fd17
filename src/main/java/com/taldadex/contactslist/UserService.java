/*
 * Builds a fixed list of two ContactBean entries, sorts it and returns a new Vector on every call.
 */
package com.taldadex.contactslist;

import com.taldadex.utils.ContactBean;

import java.util.Collections;
import java.util.Vector;

public class UserService {

    public static Vector<ContactBean> getUserList() {

        Vector<ContactBean> ContactBeanList = new Vector<ContactBean>();
        ContactBean contact1 = new ContactBean(1L, "Things Fall Apart " ,"Chinua Achebe ");
        ContactBeanList.add(contact1);
        ContactBean contact2 = new ContactBean(2L, "Things Fall Apart 2" , "Chinua Achebe ");
        ContactBeanList.add(contact2);

        // The order comes from ContactBean's compareTo, not from the order the entries were added.
        Collections.sort(ContactBeanList);
        return ContactBeanList;
    }


}
