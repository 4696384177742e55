/*
 * Holds four separate Rank lists: dayregionrank, allrank, mdayrank and data. Each one stays null
 * until its own setter runs.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class RankData {
	private ArrayList<Rank> dayregionrank;
	private ArrayList<Rank> allrank;
	private ArrayList<Rank> mdayrank;

	public ArrayList<Rank> getDayregionrank() {
		return dayregionrank;
	}

	public void setDayregionrank(ArrayList<Rank> dayregionrank) {
		this.dayregionrank = dayregionrank;
	}

	/**
	 * Declared among other fields' accessors, but read and written only through getData and
	 * setData at the end.
	 */
	private ArrayList<Rank> data;

	public ArrayList<Rank> getAllrank() {
		return allrank;
	}

	public void setAllrank(ArrayList<Rank> allrank) {
		this.allrank = allrank;
	}

	public ArrayList<Rank> getMdayrank() {
		return mdayrank;
	}

	public void setMdayrank(ArrayList<Rank> mdayrank) {
		this.mdayrank = mdayrank;
	}

	public ArrayList<Rank> getData() {
		return data;
	}

	public void setData(ArrayList<Rank> data) {
		this.data = data;
	}
}
