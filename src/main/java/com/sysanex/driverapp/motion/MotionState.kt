package com.sysanex.driverapp.motion

/**
 * Raw motion context.
 */
enum class MotionState { MOVING, STOPPED }
