/*
 * Int codes that GlobalHeadView's buttonId switch uses to choose the visible header buttons.
 */
package com.dorlador.entry.view.component;

public interface ITopButtonId {

	static final int MENU_MAIL=241;
	static final int BUTTON_BACK=242;
	static final int BUTTON_BACK_SUBMIT=243;
	static final int BUTTON_BACK_BOOK=244;
	
}
