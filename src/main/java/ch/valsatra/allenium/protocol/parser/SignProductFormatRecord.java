package ch.valsatra.allenium.protocol.parser;

/**
 * Definitions of signs and formats as parsed from the paper sign catalog.
 */
public class SignProductFormatRecord {
   
   /** sign id. */
   public String id;
   /** sign name. */
   public String name;
   /** sign formats. */
   public SignFormat[] format;

   /**
    * Format definition of a sign.
    */
   public static class SignFormat {
   
      /** attribute fields. */
	   private String id, name;
	   private double visibleWidth, visibleHeight;
	   private double frameWidth, frameHeight;
		
   	/** set format id. */
   	public void setId(String id) {
           this.id = id;
       }
       
       /** set format name. */
   	public void setName(String name) {
           this.name = name;
       }
       
       /** set visible width (edge of visible paper  (excl. frame)). */
   	public void setVisibleWidth(double width) {
       	this.visibleWidth = width;
           // The visible width is copied only while the frame width is still 0.0, so an explicit
           // frame wins in either call order. A second visible width does not update it: 100 then
           // 120 leaves frameWidth at 100.
           if (frameWidth == 0.0) {
               // in case no frame format is defined, we use the visible size
               frameWidth = this.visibleWidth;
           }
       }
       
       /** set visible height (edge of visible paper (excl. frame)). */
   	public void setVisibleHeight(double height) {
       	// Same rule as the width: the visible height is copied only into an unset (0.0) frame
       	// height.
       	this.visibleHeight = height;
           if (frameHeight == 0.0) {
               // in case no frame format is defined, we use the visible size
               frameHeight = this.visibleHeight;
           }
       }
       
       /** set width of frame (the size of format, includes frame). */
   	public void setFrameWidth(double width) {
       	// This overrides any value copied from the visible width. Setting 0.0 lets the next
       	// visible width be copied again.
       	this.frameWidth = width;
       }
       
       /** set height of frame (the size of format, includes frame). */
   	public void setFrameHeight(double height) {
       	this.frameHeight = height;
       }

       /** @return format id. */
   	public String getId() {
           return this.id;
       }
   	
       /** @return format name. */
   	public String getName() {
           return this.name;
       }
       
       /** @return visible width (edge of visible paper, excl. frame). */
       public double getVisibleWidth() {
       	return this.visibleWidth;
       }
       
       /** @return visible height (edge of visible paper, excl. frame). */
       public double getVisibleHeight() {
       	return this.visibleHeight;
       }
       
       /** @return width of frame (the size of format, includes frame). */
       public double getFrameWidth() {
       	return this.frameWidth;
       }
       
       /** @return height of frame (the size of format, includes frame). */
       public double getFrameHeight() {
       	return this.frameHeight;
       }
       
        /** @return sign format name. */
        @Override
	    public String toString() {
	   	    // This returns null when no name was parsed.
	   	    return name;
	    }
   }

   /** @return sign name. */
   @Override
   public String toString() {
	   return name;
   }
   
}
