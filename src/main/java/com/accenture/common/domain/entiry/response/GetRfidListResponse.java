/*
 * Carries a reply covering many vehicles' RFID data: a list of AppRfidInfo, each a vin with its
 * RfidDetails entries, alongside BaseResponse's code and msg. The types are plain holders, and
 * values pass through setters and getters unchanged.
 */
package com.accenture.common.domain.entiry.response;

import java.util.ArrayList;
import java.util.List;

public class GetRfidListResponse extends BaseResponse {

	@Override
	public String toString() {
		return "GetRfidListResponse{" +
				"body=" + body +
				", code=" + code +
				", msg='" + msg + '\'' +
				'}';
	}

	/**
	 * Has no initial value, so getBody returns null until setBody runs; a reply that was never
	 * filled and one holding an empty list look different here.
	 */
	private List<AppRfidInfo> body;

	public List<AppRfidInfo> getBody() {
		return body;
	}

	public void setBody(List<AppRfidInfo> body) {
		this.body = body;
	}


	public static class AppRfidInfo{
		private String vin;
		/**
		 * Begins as an empty list, so iterating over a fresh AppRfidInfo finds zero entries
		 * instead of throwing. setRfidDetails swaps in whatever list it is given.
		 */
		private List<RfidDetails> rfidDetails = new ArrayList<>();

		public List<RfidDetails> getRfidDetails() {
			return rfidDetails;
		}

		public void setRfidDetails(List<RfidDetails> rfidDetails) {
			this.rfidDetails = rfidDetails;
		}

		public String getVin() {
			return vin;
		}

		public void setVin(String vin) {
			this.vin = vin;
		}

		@Override
		public String toString() {
			return "AppRfidInfo{" +
					"rfidDetails='" + rfidDetails + '\'' +
					", vin='" + vin + '\'' +
					'}';
		}

		public static class RfidDetails{
			/**
			 * bindingStatus below has no initial value, so it starts at 0, and an entry never
			 * given a status counts as BIND_STATUS_UNBOUND.
			 */
			public static final int BIND_STATUS_UNBOUND = 0;
			public static final int BIND_STATUS_BOUND = 1;
			private String activationDate = "";
			private int bindingStatus;
			private int doorNumber = -1;
			private String model = "";
			private String rfid = "";
			private String safeBoxCode = "";

			public String getActivationDate() {
				return activationDate;
			}

			public void setActivationDate(String activationDate) {
				this.activationDate = activationDate;
			}

			public int getBindingStatus() {
				return bindingStatus;
			}

			/**
			 * Any int is stored; nothing limits it to the two BIND_STATUS constants.
			 */
			public void setBindingStatus(int bindingStatus) {
				this.bindingStatus = bindingStatus;
			}

			public int getDoorNumber() {
				return doorNumber;
			}

			public void setDoorNumber(int doorNumber) {
				this.doorNumber = doorNumber;
			}

			public String getModel() {
				return model;
			}

			public void setModel(String model) {
				this.model = model;
			}

			public String getRfid() {
				return rfid;
			}

			public void setRfid(String rfid) {
				this.rfid = rfid;
			}

			public String getSafeBoxCode() {
				return safeBoxCode;
			}

			public void setSafeBoxCode(String safeBoxCode) {
				this.safeBoxCode = safeBoxCode;
			}

			@Override
			public String toString() {
				return "RfidDetails{" +
						"activationDate='" + activationDate + '\'' +
						", bindingStatus=" + bindingStatus +
						", doorNumber=" + doorNumber +
						", model='" + model + '\'' +
						", rfid='" + rfid + '\'' +
						", safeBoxCode='" + safeBoxCode + '\'' +
						'}';
			}
		}
	}

}
