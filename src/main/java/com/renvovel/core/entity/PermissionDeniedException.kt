/*
 * Throwable signalling a denied permission, with no message or cause.
 */
package com.renvovel.core.entity

class PermissionDeniedException : Throwable()
