package app.gfy;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import mapping.Mapper;

public final class PosterPngUrlMapper implements Mapper {
	@Override
	public final Object map(Object input) {
		// Input must be a Zalnomex; other types throw ClassCastException.
		return ((Zalnomex) input).getPosterPngUrl();
	}
}
