/*
 * Empty type; instances hold no state, and only their class distinguishes them.
 */
package com.zalnenor.opendrive.events;

public class EventNewFileUpload {
}
