/*
 * Plain data holder for the client and device values that TicketBuilder serializes to JSON and
 * encrypts; Gson's default settings leave out null fields.
 */
package com.zenbetra.taste.util;

public class Ticket {
	public String channel;
	public String lang;
	public String pkgID;
	public String os;
	public String device;
	public String userID;
	public String cityID;
	public String token;
	public String uuid;
	public String deviceToken;
	public String sign;
	public Integer screenHeight;
	public Integer screenWidth;
	public Double lat;
	public Double lng;
	public Float density;
	public Integer version;
	public String gpsCityID;
	public Integer newble;
}
