/*
 * Callback interface through which a slide loader reports a slide, its node record and an
 * exception.
 */
package ch.valsatra.allenium.media.pslide.util;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.ValsaTraException;

public interface SlideBatchLoaderListener {
    
    void slideLoaded(ValsaTraException aException, AcpNodeRecord aRecord, Slide aSlide);

}
