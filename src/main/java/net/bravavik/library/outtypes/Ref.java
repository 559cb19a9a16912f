package net.bravavik.library.outtypes;

/**
 * Emulates the C# 'ref' keyword by passsing the value in and out of a function.
 * 
 * Usage:
 * 
 * 	This function returns true or false, takes three passed in Ref objects, but
 * 	also returns two of the same Ref objects.
 * 	
 * 	public static boolean svgSetup(Ref<GeoRect> rect,
 * 		Ref<Canvas> canvas, Ref<Paint> paint, boolean doAntiAlias,
 * 		Out<GeoRect> viewport) {
 * 			boolean isValid = ...
 * 			if (!isValid)
 * 				return false;
 * 			rect.value = new GeoRect();
 * 			canvas.value = getCanvas()
 *  };
 *  
 *  To use them:
 *  
 *  	GeoRect rect;
 *  	Out<GeoRect> outRect = new Out<GeoRect>();
 *  	Out<Boolean> outDoAntiAlias = new Out<Boolean>();
 *  	if (svgSetup(new Ref<GeoRect>(rect), outRect, outDoAntiAlias)) {
 *  		... use the in/out object rect
 *  		...	or the out object outRect as needed
 *  	}
 *  
 */
public class Ref<T> {

	/**
	 * The field is public and can be reassigned freely, so the callee writes value and the caller
	 * reads it back, with no set-once check as in Out.
	 */
	public T value;
	
	/**
	 * Holds the caller's initial value, which may be null.
	 */
	public Ref(T value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
