package com.zennolix.feedback;

import com.zennolix.utils.ResponseEntity;

/**
 * The reply of webservice_feedback.
 */
public class FeedbackResponse extends ResponseEntity {
}
