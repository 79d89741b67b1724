/*
 * Subclasses FirebaseMessagingService without overriding anything, so inherited default behaviour
 * applies.
 */
package com.cydalin.jerrybrothers.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMService extends FirebaseMessagingService {}
