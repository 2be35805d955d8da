/*
 * Holds one dashboard module's data in package-private fields, filled by one of four constructors
 * or by setters, and lets Android pass it between components as a Parcelable. Only id, name,
 * description and is_active travel through a Parcel: writeToParcel writes them and the private
 * Parcel constructor reads them back in the same order, so an unparcelled copy has 0 for the other
 * int fields and null for the other Strings. posId and indexId are set by no constructor and
 * change only through their setters.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DashboardModuleModel implements Parcelable {
	int id;
	int resourceId;
	int ordering, posId, indexId;
	String username, name, description, is_active,thumb_url,code,default_image_url,module_type_id;
	public DashboardModuleModel(){
		
	}
	/**
	 * Leaves every field other than id, name and module_type_id at its default of 0 or null.
	 */
	public DashboardModuleModel(int id, String module_type_id, String name){
		this.id = id;
		this.name = name;
		this.module_type_id = module_type_id;
	}
	/**
	 * Leaves id, resourceId, posId and indexId at 0.
	 */
	public DashboardModuleModel(String username,String name, String description,
			String is_active,String thumb_url,int ordering,String code
			,String default_image_url, String module_type_id){
		this.username = username;
		this.name = name;
		this.description = description;
		this.is_active = is_active;
		this.thumb_url = thumb_url;
		this.ordering = ordering;
		this.code = code;
		this.default_image_url = default_image_url;
		this.module_type_id = module_type_id;
	}
	/**
	 * Same as the nine-argument constructor, but also sets resourceId; id, posId and indexId stay
	 * 0.
	 */
	public DashboardModuleModel(int resourceId, String username,String name, String description,
			String is_active,String thumb_url,int ordering,String code
			,String default_image_url, String module_type_id){
		this.resourceId = resourceId;
		this.username = username;
		this.name = name;
		this.description = description;
		this.is_active = is_active;
		this.thumb_url = thumb_url;
		this.ordering = ordering;
		this.code = code;
		this.default_image_url = default_image_url;
		this.module_type_id = module_type_id;
	}
	
	
	
	public int getIndexId() {
		return indexId;
	}
	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIs_active() {
		return is_active;
	}
	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public int getPosId() {
		return posId;
	}
	
	public String getThumb_url() {
		return thumb_url;
	}
	public int getOrdering() {
		return ordering;
	}
	public String getCode() {
		return code;
	}
	public String getDefault_image_url() {
		return default_image_url;
	}
	public String getModule_type_id() {
		return module_type_id;
	}
	public void setPosId(int posId) {
		this.posId = posId;
	}
	
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDefault_image_url(String default_image_url) {
		this.default_image_url = default_image_url;
	}
	public void setModule_type_id(String module_type_id) {
		this.module_type_id = module_type_id;
	}
	
	/* parcelling start */
	 @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // A Parcel is read back by position, so these writes must match the reads in the
	        // Parcel constructor in order and type, and a new field must be added at the same
	        // place in both.
	        dest.writeInt(id);
	        dest.writeString(name);
	        dest.writeString(description);
	        dest.writeString(is_active);
	        
	    }
	 
	   
	 public static final Parcelable.Creator<DashboardModuleModel> CREATOR
	            = new Parcelable.Creator<DashboardModuleModel>() {
	        public DashboardModuleModel createFromParcel(Parcel in) {
	            return new DashboardModuleModel(in);
	        }
	 
	        public DashboardModuleModel[] newArray(int size) {
	            return new DashboardModuleModel[size];
	        }
	    };
	 
	    /**
	     * Private, so only CREATOR builds objects from a Parcel; fields not read here keep their
	     * defaults.
	     */
	    private DashboardModuleModel(Parcel in) {
	        id = in.readInt();
	        name = in.readString();
	        description = in.readString();
	        is_active= in.readString();
	    }
	    public String getUsername() {
	    	return username;
	    }
	    
		public void setUsername(String username) {
	    	this.username = username;
	    }
		
	    @Override
	    public int describeContents() {
	        // Returns 0 because the parcelled content holds no file descriptors.
	        return 0;
	    }

	/* parcelling end */
}
