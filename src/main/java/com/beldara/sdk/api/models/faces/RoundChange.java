package com.beldara.sdk.api.models.faces;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A change to users' score positions, applied on top of a {@link GameState}'s scores.
 */
public class RoundChange implements Serializable
{
	/**
	 * Maps a score position key to the user ids moved to that position.
	 */
	public HashMap<String, List<Long>> patch;
	public Date updated_at;
	public RoundChange(){}
}
