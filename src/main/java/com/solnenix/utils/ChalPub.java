/*
 * Two mutable static strings shared across the whole process, both starting empty.
 */
package com.solnenix.utils;

public class ChalPub 
{
   public static String ser ="";
   public static String format = "";
}
