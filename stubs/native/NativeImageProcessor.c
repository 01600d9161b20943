/* Stand-in for the photofilters library's native part: empty, the Java stand-in filters do the pixel work. */
void native_image_processor_stub(void) {}
