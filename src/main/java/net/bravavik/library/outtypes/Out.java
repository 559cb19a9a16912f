package net.bravavik.library.outtypes;

/**
 * Emulates the C# 'out' keyword by passsing the value out of a function.
 * 
 * Usage:
 * 
 * 	This function returns true or false, but also returns three Out objects.
 * 	
 * 	public boolean returnThreeObjects(Out<Event> event,
 * 		Out<String> title, Out<String> body) {
 * 			event.setValue(new Event());
 * 			title.setValue("This is the title.");
 * 			body.setValue("This is the body.");
 * 			return true;	// Could be false.
 *  };
 *  
 *  To use them:
 *  
 *  	Out<Event> outEvent = new Out<Event>();
 *  	Out<String> outTitle = new Out<String>();
 *  	Out<String> outBody = new Out<String>();
 *  	if (returnThreeObjects(outEvent, outTitle, outBody)) {
 *  		// use the three out objects
 *  	}
 *  
 */
public class Out<T> {
	
	/**
	 * hasSet, not a null check, records assignment, so setValue(null) still counts as set and
	 * getValue then returns null.
	 */
	private boolean hasSet = false;
	private T value = null;
	
	/**
	 * Write-once: a second call throws, even with the same value.
	 */
	public void setValue(T value) {
		if (hasSet)
			throw new UnsupportedOperationException("Out value can only be set once.");
		this.value = value;
		hasSet = true;
	}
	
	public T getValue() {
		if (!hasSet)
			throw new UnsupportedOperationException("Out value has not been set.");
		return value;
	}
	
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
