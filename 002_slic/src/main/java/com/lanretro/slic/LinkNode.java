package com.lanretro.slic;

// *********************************************************************
// LinkNode: implements the core doubly-linked-list management functions
// *********************************************************************
class LinkNode {
	/**
	 * Hook called whenever a link changes; does nothing here.
	 */
	private void onLinksChanged() {
	}

	/**
	 * reset() - clears both links
	 */
	private void reset() {
		prev = next = null;
		onLinksChanged();
	}

	LinkNode() {
		reset();
	}

	/**
	 * LinkNode() - copy constructor
	 * 
	 * @param src the node whose links are copied
	 */
	LinkNode(LinkNode src) {
		reset();
		copyLinks(src);
	}

	/**
	 * copyLinks() - takes over the links of another node
	 * 
	 * @param src the node whose links are copied
	 * @return this node
	 */
	LinkNode copyLinks(final LinkNode src) {
		setNext(src.getNext());
		setPrev(src.getPrev());
		return this;
	}

	void setNext(LinkNode p) {
		next = p;
		onLinksChanged();
	}

	LinkNode getNext() {
		return next;
	}

	void setPrev(LinkNode p) {
		prev = p;
		onLinksChanged();
	}

	LinkNode getPrev() {
		return prev;
	}

	/**
	 * describeError() - clears the status of the given error
	 * 
	 * @return an empty description
	 */
	String describeError(SlicException err) {
		if (null != err) {
			err.setStatus(0);
		}
		return "";
	}

	private LinkNode prev;

	private LinkNode next;
}
