/*
 * A plain mutable holder pairing an activity_id with a cs_id: the constructor sets both, and each
 * has a getter and setter, with no checks on the values.
 */
package org.velvalio.vibereader.model;

public class VSmartTestGuruTestDeployed {
	private int activity_id;
	private int cs_id;

	public VSmartTestGuruTestDeployed(int activity_id, int cs_id) {
		super();
		this.activity_id = activity_id;
		this.cs_id = cs_id;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public int getCs_id() {
		return cs_id;
	}

	public void setCs_id(int cs_id) {
		this.cs_id = cs_id;
	}

}
