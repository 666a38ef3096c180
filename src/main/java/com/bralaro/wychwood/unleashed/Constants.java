package com.bralaro.wychwood.unleashed;

public interface Constants 
{
  /**
   * Prefix for intent extra keys, keeping them distinct from other apps' extras.
   */
  static final String extra_prefix = "com.bralaro.wychwood.unleashed." ; // Used to identify EXTRA strings in intents.
}
