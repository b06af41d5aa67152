/*
 * Stand-in for the AMap search SDK (its server can't be had): only used as a parameter type.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
