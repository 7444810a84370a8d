/*
 * Declares an empty type with no fields, methods or explicit supertype.
 */
package net.norlavia.newgps.bean.response;

public class PersonBean {
}
