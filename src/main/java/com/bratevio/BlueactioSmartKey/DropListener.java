/*
 * Callback for a list drop, given the from and to positions.
 */
package com.bratevio.BlueactioSmartKey;

public interface DropListener {
	void onDrop(int from, int to);
	}
