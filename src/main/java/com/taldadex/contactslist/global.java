/*
 * Holds one static list of Integer values that any code in the process can reach.
 */
package com.taldadex.contactslist;

import java.util.ArrayList;

public class global {
    public static ArrayList<Integer> arrayforTitle =  new ArrayList<Integer>();
}
