/*
 * Holds one phonebook entry: trimmed first name, last name and phone number, a numeric ID, and a
 * full name built once from the two names. Constructors pass values through the setters, so
 * trimming applies everywhere and a null string argument fails there. The full name is not rebuilt
 * when setName or setLastName is called later.
 */
package com.mitanor.smartwatch.phonebook.data;

public final class DCContact {
	
	private static final String WHITESPACE = " ";
	
	private String mName;
	private String mLastName;
	private String mPhoneNumber;
	
	private String mFullName;
	
	private int mID;
	
	public DCContact(final String pName,final String pLastName,final String pNumber,int pID){
		super();
		
		this.setName(pName);
		this.setLastName(pLastName);
		this.setPhoneNumber(pNumber);
		// The names are already trimmed, and setFullName trims again, so an empty last name gives
		// "Ann" rather than "Ann ".
		this.setFullName(getName() + WHITESPACE +getLastName());
		this.setID(pID);
	}
	
	/**
	 * The ID keeps the int default of 0.
	 */
	public DCContact(final String pName,final String pLastName,final String pNumber){
		super();
		
		this.setName(pName);
		this.setLastName(pLastName);
		this.setPhoneNumber(pNumber);
		this.setFullName(getName() + WHITESPACE +getLastName());
	}
	
	public DCContact(final String pName,final String pLastName,int pID){
		super();
		
		this.setName(pName);
		this.setLastName(pLastName);
		this.setFullName(getName() + WHITESPACE +getLastName());
		this.setID(pID);
	}
	
	/**
	 * The string fields stay null, so toString returns "null null" until the setters are called.
	 */
	public DCContact(int pID){
		super();
		
		this.setID(pID);
	}
	
	public String getName() {
	    return mName;
	}
	
	public void setName(String pName) {
	    this.mName = pName.trim();
	}
	
	public String getLastName() {
	    return mLastName;
	}
	
	public void setLastName(String pLastName) {
	    this.mLastName = pLastName.trim();
	}
	
	public String getPhoneNumber() {
	    return mPhoneNumber;
	}
	
	public void setPhoneNumber(String pNumber) {
	    this.mPhoneNumber = pNumber.trim();
	}
	
	@Override
	public String toString() {
		return mFullName + WHITESPACE +mPhoneNumber;
	}

	public String getFullName() {
		return mFullName;
	}

	public void setFullName(String pFullName) {
		this.mFullName = pFullName.trim();
	}

	public int getID() {
		return mID;
	}

	public void setID(int pID) {
		this.mID = pID;
	}
}
