package com.ellelin.mobile.helpshift;

import com.helpshift.support.Support;

/**
 * Value object for FAQs screen settings
 * 
 */
public enum ContactUsPolicy {

  /**
   * Always show "Contact Us" button along with FAQ's list.
   */
  always(Support.EnableContactUs.ALWAYS),

  /**
   * Show "Contact Us" button only after viewing an answer (id: {@link Support.EnableContactUs#AFTER_VIEWING_FAQS})
   */
  afterViewingFAQs(Support.EnableContactUs.AFTER_VIEWING_FAQS),

  /**
   * {@link Support.EnableContactUs#AFTER_MARKING_ANSWER_UNHELPFUL}
   */
  afterMarkingAnswerUnhelpful(Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL),

  /**
   * {@link Support.EnableContactUs#NEVER}
   */
  never(Support.EnableContactUs.NEVER);

  /**
   * This is Helpshift's constant passed to ApiConfig. HelpShiftSDK.setEnableContactUs selects a
   * policy by ordinal instead, so declaration order is part of the external contract.
   */
  public final int value;

  private ContactUsPolicy(int value) {
    this.value = value;
  }
}
