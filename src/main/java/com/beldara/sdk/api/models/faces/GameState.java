package com.beldara.sdk.api.models.faces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This class handles data around a user's scores.
 */

public class GameState implements Serializable
{
	public GameState() {}
	Long user_id;
	int total_score;
	float pct_score;
	HashMap<String, List<Long>> scores;
	String updated_at;
	ArrayList<RoundChange> round_changes;
	HashMap<String, List<Long>> patched_scores;
	String gender;

	public Long getUser_id()
	{
		return user_id;
	}
	public void setUser_id(Long user_id)
	{
		this.user_id = user_id;
	}

	public int getTotal_score()
	{
		return total_score;
	}
	public void setTotal_score(int total_score)
	{
		this.total_score = total_score;
	}

	public float getPct_score()
	{
		return pct_score;
	}
	public void setPct_score(float pct_score)
	{
		this.pct_score = pct_score;
	}

	public HashMap<String, List<Long>> getScores()
	{
		return scores;
	}
	public void setScores(HashMap<String, List<Long>> scores)
	{
		this.scores = scores;
	}

	public String getUpdated_at()
	{
		new Date();
		return this.updated_at;

	}
	public void setUpdated_at(String updated_at)
	{
		this.updated_at = updated_at;
	}

	public ArrayList<RoundChange> getRound_changes()
	{
		return round_changes;
	}
	public void setRound_changes(ArrayList<RoundChange> round_changes)
	{
		this.round_changes = round_changes;
	}

	/**
	 * Rebuilt from round_changes on every call, starting from an empty map. The scores map and the
	 * patched_scores field are not read. Returns null when there are no round changes.
	 */
	public HashMap<String, List<Long>> getPatched_scores()
	{
		HashMap<String, List<Long>> patchedHashMap = null;
		if(round_changes != null && round_changes.size() > 0){
			for(RoundChange change : round_changes){
				Set<String> keys = change.patch.keySet();
				for(String key : keys){
					List<Long> longArrayList = change.patch.get(key);
					for(Long item : longArrayList){
						patchedHashMap = patchHashMap(patchedHashMap, item, key);
					}
				}
			}
		}
		return patchedHashMap;
	}
	public void setPatched_scores(HashMap<String, List<Long>> patched_scores)
	{
		this.patched_scores = patched_scores;
	}

	public String getGender()
	{
		return gender;
	}
	public void setGender(String gender)
	{
		this.gender = gender;
	}

	/**
	 * Applies round changes in order on a copy of scores. It then sums key times list size. For
	 * example, {"5":[1,2],"3":[7]} gives 5*2 + 3*1 = 13. Every key must parse as an integer.
	 */
	public int squashedScores(){
		HashMap<String, List<Long>> squashedHashMap = new HashMap<>();;
		if(scores != null){
			squashedHashMap = new HashMap<>(scores);
		}

		//Apply the round changes:
		if(round_changes != null && round_changes.size() > 0){
			for(RoundChange change : round_changes){
				Set<String> keys = change.patch.keySet();
				for(String key : keys){
					List<Long> longArrayList = change.patch.get(key);
					for(Long item : longArrayList){
						squashedHashMap = patchHashMap(squashedHashMap, item, key);
					}
				}
			}
		}

		//Now that we're done patching, let's calculate the scores:
		int totalScore = 0;
		if(squashedHashMap != null) {
			Set<String> squashKeys = squashedHashMap.keySet();
			for(String key : squashKeys){
				int scoreValue = Integer.parseInt(key);
				int count = squashedHashMap.get(key).size();
				totalScore += count * scoreValue;
			}
		}
		return totalScore;
	}

	/**
	 * Starts from scores. patchHashMap copies the map before changing it, so the stored scores map
	 * is not modified.
	 */
	public HashMap<String, List<Long>> squashedDictionary(){
		HashMap<String,List<Long>> squashedHashMap = getScores();

		//Apply the round changes:
		if(getRound_changes() != null && getRound_changes().size() > 0){
			for(RoundChange change : getRound_changes()){
				Set<String> keys = change.patch.keySet();
				for(String key : keys){
					List<Long> longArrayList = change.patch.get(key);
					for(Long item : longArrayList){
						squashedHashMap = patchHashMap(squashedHashMap, item, key);
					}
				}
			}
		}
		return squashedHashMap;
	}

	//Here is roughly how this will work every time we get new round changes
	//Combine them with the overall round changes
	//If a user is in one position, apply new round change, and remove from all other positions
	//Add a change object to the dictionary if it's new.

	public List<Long> knownUsers(){
		// Collects the users at positions of 5 or more after all round changes have been applied.
		List<Long> knownUsers = new ArrayList<Long>();
		HashMap<String, List<Long>> hashMap = squashedDictionary();
		if(hashMap != null) {
			Set<String> keys = hashMap.keySet();
			for(String key : keys){
				int scoreValue = Integer.parseInt(key);
				if (scoreValue >= 5) {
					knownUsers.addAll(hashMap.get(key));
				}
			}
		}
		return knownUsers;
	}
	/**
	 * Returns a new map and never mutates hashMap_In or its lists. For example, {"5":[1],"3":[2]}
	 * with user 2 moved to "5" gives {"5":[1,2],"3":[]}.
	 */
	private HashMap<String, List<Long>> patchHashMap(HashMap<String, List<Long>> hashMap_In, Long user_id, String newPosition){
		List<Long> listToPatch = new ArrayList<>();
		HashMap<String, List<Long>> patchedHashMap = new HashMap<String, List<Long>>();

		if(hashMap_In == null || hashMap_In.size() == 0){
			listToPatch.add(user_id);
			patchedHashMap.put(newPosition, listToPatch);
		}else{
			patchedHashMap = new HashMap<String, List<Long>>(hashMap_In);
			Set<String> keys = patchedHashMap.keySet();

			//We should check and see if the new position doesn't already exist
			if(!keys.contains(newPosition)){
				patchedHashMap.replaceAll((key, list) -> { List<Long> kept = new ArrayList<>(list); kept.remove(user_id); return kept; });
				listToPatch.add(user_id);
				patchedHashMap.put(newPosition, listToPatch);
			}else{

				//If it does then we should perform the patch
				for(String key : keys){
					//get the existing position
					listToPatch = new ArrayList<>(patchedHashMap.get(key));
					if(key.equals(newPosition)){

						//Ensure that  it's not already in the array
						if(!listToPatch.contains(user_id)){
							listToPatch.add(user_id);
						}

					}else{

						//Ensure that the value that needs to be removed is not in the array
						if(listToPatch.contains(user_id)){
							// user_id is a Long, so this call removes by value rather than by
							// index.
							listToPatch.remove(user_id);
						}
					}
					//update the list
					patchedHashMap.put(key, listToPatch);
				}
			}
		}

		return patchedHashMap;
	}
}
