package com.evnelix.model.net.entry;

import java.io.Serializable;

public class NetWorkImageInfoBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero means no id has been assigned.
	 */
	public long m_id = 0;
	public String m_icoNetWorkUrl = null;// network URL of the thumbnail
	public String m_imageNetWorkUrl = null;// network URL of the full-size image
	public boolean m_downLoad = false;// whether the thumbnail has been downloaded
}
