/*
 * Declares an empty public class with no fields or methods.
 */
package com.caltenex.band.my.service.notification;

public class MessageNotificationHolder {

}
