/*
 * Lists aggregation granularities as ISO-8601 duration strings; each constant holds the same text
 * as its name, read through getValue.
 */
package com.obdelia.purecloud.client;

public enum GranularitySteps {
	  PT15M("PT15M"),	  
	  PT30M("PT30M"),	  
	  PT1H("PT1H"),
	  P1D("P1D"),
	  P1M("P1M");

	  private final String value;

	  /**
	   * Instantiates enum
	   * @param value
	   */
	  private GranularitySteps(String value) {
	    this.value = value;
	  }

	  public String getValue() {
	    return value;
	  }
}
