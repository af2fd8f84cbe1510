/*
 * Callback for sending a typed event with an optional payload to a receiver.
 */
package com.telmenex.knuckles_snake.data;

public interface MessageReceiver {

	void dispatch(int type, Object obj);

}
