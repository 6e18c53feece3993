/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.ralderel.jsandfree.common.event;

public class LoginEvent {

}
