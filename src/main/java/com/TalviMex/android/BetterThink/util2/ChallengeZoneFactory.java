package com.TalviMex.android.BetterThink.util2;

import com.TalviMex.android.BetterThink.model.RecommendationItem;

// this is the factory class which creates a model for the challenge zone
public class ChallengeZoneFactory {
	public static RecommendationItem createChallengeZone() {
		RecommendationItem item=new RecommendationItem();
		item.setType(6);
		item.setUrl("");
		item.setLevel(1);
		item.setStatus(0);
		item.setCount("0");
		item.setTitle("Challenge Zone");
		item.setDay("02");
		item.setMonth("Feb");
		item.setTestId("100070");
		item.setLanguage("English");
		item.setCategory(6);
		item.setDescription("Add Fun to Learning");
		
		return item;
	}
}
