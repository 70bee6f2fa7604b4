/*
 * Three alignment mode constants with no fields or behavior of their own.
 */
package app.media;

public enum AlignMode {
    NONE, TELL, REALIGN;

}
