/*
 * Stand-in for the RVS SDK's MediaStreamState: a media stream is CREATED when a camera's show
 * starts and DESTROYED when it stops.
 */
package com.taltavik.rvs.viewer.constant;

public enum MediaStreamState
{
    CREATED,
    DESTROYED
}
