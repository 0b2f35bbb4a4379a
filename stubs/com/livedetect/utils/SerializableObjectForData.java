/*
 * Stand-in for the "livedetect" liveness SDK's data holder (the SDK can't be had here); the screen
 * only creates one.
 */
package com.livedetect.utils;

import java.io.Serializable;

public class SerializableObjectForData implements Serializable {
}
