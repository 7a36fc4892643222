/*
 * Holds one medication record linked to a ticket by id and tracks its remaining stock. The two
 * constructors fix PillID and TicketID, whose setters are private. addPillDetail and the public
 * setters fill in the descriptive fields. pillConsume, pillUnConsume and reFill then change
 * TotalAmount in place, and no other state is shared between them. Created and Modified are plain
 * longs that a caller must set, since nothing in the class updates them.
 */
package com.fenmemex.medremindplus;

public class Pill {

	/**
	 * Only the constructors assign these two ids, because their setters are private, so they stay
	 * fixed for the life of the object.
	 */
	private int PillID;
	private int TicketID; 
	private String PillType;
	private String PillName;
	/**
	 * UsageAmount is the quantity that one consume or unconsume step moves, and TotalAmount is the
	 * running stock it changes.
	 */
	private float UsageAmount;
	private boolean Active;
	private float TotalAmount;
        private String BrandName;
        private String Reason;
        private String Strength;
        private String Assistance;
        private float MaxAmount;
        private float Refill;
        private long Created;
        private long Modified;
        private String PhotoPath;
        
    
    /**
     * Every other field keeps its Java default: null for strings, 0 for numbers and false for
     * Active.
     */
    public Pill(int PillID, int TicketID ){
    	setPillID(PillID);
    	setTicketID(TicketID);
    } 
    
    /**
     * UsageAmount is a boxed Float that is unboxed when passed to setUsageAmount(float), so a null
     * argument throws NullPointerException.
     */
    public Pill(int PillID, int TicketID, String PillName, String PillType, Float UsageAmount){
    	setPillID(PillID);
    	setTicketID(TicketID);
    	setPillName(PillName);
    	setUsageAmount(UsageAmount);
    	setPillType(PillType);
    } 
    
    /**
     * Replaces all eleven fields named by its parameters but leaves the ids, Created, Modified and
     * PhotoPath untouched. Arguments are positional and several share a type, so a caller must
     * keep this exact order, for example UsageAmount before PillType and Strength last.
     */
    public void addPillDetail(String PillName, String BrandName, String Reason, String Assistance, boolean Active, float TotalAmount, float MaxAmount, float Refill, float UsageAmount, String PillType, String Strength){
    	setPillName(PillName);
        setBrandName(BrandName);
        setReason(Reason);
        setAssistance(Assistance);
    	setActive(Active);
        setTotalAmount(TotalAmount);
    	setMaxAmount(MaxAmount);
    	setRefill(Refill);
    	setUsageAmount(UsageAmount);
    	setPillType(PillType);
        setStrength(Strength);
    }
    
    /**
     * Adds one UsageAmount back, undoing one pillConsume. With TotalAmount 8 and UsageAmount 2,
     * the total returns to 10.
     */
    public void pillUnConsume(){
    	TotalAmount = TotalAmount + UsageAmount;
    }
    
    /**
     * Subtracts one UsageAmount per call. With TotalAmount 10 and UsageAmount 2, one call leaves 8
     * and a second call leaves 6.
     */
    public void pillConsume(){
    	TotalAmount = TotalAmount - UsageAmount;
    }
    
    /**
     * Adds the argument, not the stored Refill field, to TotalAmount. For example, reFill(30) on a
     * total of 8 gives 38.
     */
    public void reFill(float reFill){
    	TotalAmount = TotalAmount + reFill;
    }
    
	public int getPillID() {
		return PillID;
	}
	private void setPillID(int pillID) {
		PillID = pillID;
	}
	public int getTicketID() {
		return TicketID;
	}
	private void setTicketID(int ticketID) {
		TicketID = ticketID;
	}
	public boolean isActive() {
		return Active;
	}
	public void setActive(boolean active) {
		Active = active;
	}
	public float getTotalAmount() {
		return TotalAmount;
	}
	public void setTotalAmount(float totalAmount) {
		TotalAmount = totalAmount;
	}
	public float getUsageAmount() {
		return UsageAmount;
	}
	public void setUsageAmount(float usageAmount) {
		UsageAmount = usageAmount;
	}
	public String getPillType() {
		return PillType;
	}
	public void setPillType(String pillType) {
		PillType = pillType;
	}
	public String getPillName() {
		return PillName;
	}
	public void setPillName(String pillName) {
		PillName = pillName;
	}

    public long getCreated() {
        return Created;
    }
    public long getModified() {
        return Modified;
    }
    public void setModified(long Modified) {
        this.Modified = Modified;
    }
    public void setCreated(long Created) {
        this.Created = Created;
    }
    public String getBrandName() {
        return BrandName;
    }
    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }
    public String getReason() {
        return Reason;
    }
    public void setReason(String Reason) {
        this.Reason = Reason;
    }
    public String getStrength() {
        return Strength;
    }
    public void setStrength(String Strength) {
        this.Strength = Strength;
    }
    public String getAssistance() {
        return Assistance;
    }
    public float getMaxAmount() {
        return MaxAmount;
    }
    public void setMaxAmount(float MaxAmount) {
        this.MaxAmount = MaxAmount;
    }
    public float getRefill() {
        return Refill;
    }
    public void setRefill(float Refill) {
        this.Refill = Refill;
    }
    public void setAssistance(String Assistance) {
        this.Assistance = Assistance;
    }
    public String getPhotoPath() {
        return PhotoPath;
    }
    public void setPhotoPath(String PhotoPath) {
        this.PhotoPath = PhotoPath;
    }
    
}
