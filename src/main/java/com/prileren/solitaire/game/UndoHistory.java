/*
 * Stores moves last-in, first-out for undo: push appends, peek and pop read or remove the newest
 * entry and return null when empty, and iteration runs oldest to newest.
 */
package com.prileren.solitaire.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UndoHistory implements Iterable<Move> {
	private List<Move> undos = new ArrayList<Move>();

	public void push(Move move) {
		undos.add(move);
	}

	public Move peek() {
		int size = undos.size();
		return size > 0 ? undos.get(size - 1) : null;
	}

	public Move pop() {
		int size = undos.size();
		return size > 0 ? undos.remove(size - 1) : null;
	}

	public void clear() {
		undos.clear();
	}

	public int size() {
		return undos.size();
	}

	@Override
	public Iterator<Move> iterator() {
		return undos.iterator();
	}
}
