package app.gfy;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import mapping.Mapper;

public final class Gif2mbUrlMapper implements Mapper {
	@Override
	public final Object map(Object input) {
		// Input must be a Zalnomex; other types throw ClassCastException.
		return ((Zalnomex) input).getGif2mbUrl();
	}
}
