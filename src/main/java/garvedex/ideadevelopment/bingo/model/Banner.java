/*
 * Holds one banner record as plain mutable fields with getters and setters. The database helper
 * fills it field by field from table rows, and reads it back when inserting, updating or deleting,
 * matching rows by Id.
 */
package garvedex.ideadevelopment.bingo.model;

public class Banner {
	/**
	 * Row key. Update and delete select the row whose id equals this value, so it must hold the
	 * stored row's id before either call.
	 */
	private int Id;
	private String Title;
	/**
	 * Kept in its own column, separate from the row key Id.
	 */
	private int BannerId;
	private String Description;
	private String NavigateUrl;
	private String HtmlText;
	private String ImageUrl;
	/**
	 * Both limits are held as strings; the table stores them in INTEGER columns.
	 */
	private String AllowedMinAge;
	private String AllowedMinTime;

	/**
	 * Lets the helper create an empty banner and then set each field, Id included, from a cursor
	 * row.
	 */
	public Banner() {

	}

	/**
	 * Sets every field except Id, which keeps its default 0.
	 */
	public Banner(int bannerId, String title, String description,
			String navigateUrl, String htmlText, String imageUrl,
			String allowedMinAge, String allowedMinTime) {
		super();
		this.Title = title;
		this.BannerId = bannerId;
		this.Description = description;
		this.NavigateUrl = navigateUrl;
		this.HtmlText = htmlText;
		this.ImageUrl = imageUrl;
		this.AllowedMinAge = allowedMinAge;
		this.AllowedMinTime = allowedMinTime;
	}

	public int getId() {
		return Id;
	}

	public void setId(int theId) {
		this.Id = theId;
	}

	public int getBannerId() {
		return BannerId;
	}

	public void setBannerId(int theBannerId) {
		this.BannerId = theBannerId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String theTitle) {
		this.Title = theTitle;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String theDescription) {
		this.Description = theDescription;
	}

	public String getNavigateUrl() {
		return NavigateUrl;
	}

	public void setNavigateUrl(String theNavigateUrl) {
		this.NavigateUrl = theNavigateUrl;
	}

	public String getHtmlText() {
		return HtmlText;
	}

	public void setHtmlText(String theHtmlText) {
		this.HtmlText = theHtmlText;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String theImageUrl) {
		this.ImageUrl = theImageUrl;
	}
	
	public String getAllowedMinAge() {
		return AllowedMinAge;
	}

	public void setAllowedMinAge(String theAllowedMinAge) {
		this.AllowedMinAge = theAllowedMinAge;
	}

	public String getAllowedMinTime() {
		return AllowedMinTime;
	}

	public void setAllowedMinTime(String theAllowedMinTime) {
		this.AllowedMinTime = theAllowedMinTime;
	}


	/**
	 * Lists every field. The helper logs this text on add, read and delete.
	 */
	@Override
	public String toString() {
		return "Banner [Id=" + Id + ", BannerId=" + BannerId + ", Title="
				+ Title + ", Description=" + Description + ", NavigateUrl="
				+ NavigateUrl + ", HtmlText=" + HtmlText + ", ImageUrl="
				+ ImageUrl + ", AllowedMinAge=" + AllowedMinAge
				+ ", AllowedMinTime=" + AllowedMinTime + "]";
	}

}
