// Stand-in for the RongCloud chat SDK (stubs/, not the real library): the push message type the app's
// listener is declared with; none is ever delivered.
package io.rong.notification;

public class PushNotificationMessage {
}
