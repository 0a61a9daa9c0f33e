package ch.valsatra.allenium.media.pslide.model;

/**
 * Interface for different picture models.
 */
public interface ModelPictureTypeInterface
{

	/**
	 * ModelPicture delegates its validity check here once a picture model exists.
	 */
	public boolean  isPictureValid();

}
