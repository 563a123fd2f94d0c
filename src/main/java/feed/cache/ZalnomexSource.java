package feed.cache;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Looks up a single zalnomex by id. A missing id gives null, not an exception.
 */
public interface ZalnomexSource {

	/**
	 * Returns zalnomex represented by the gfyId.
	 *
	 * @return null if Zalnomex doesnt exist
	 */
	Zalnomex getById(String gfyId);

}
