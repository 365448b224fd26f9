package com.zensanex.opensyde.viewmodel

/**
 * private top-level, so each file's TAG stays separate without clashing.
 */
private const val TAG = "FlashBlockViewModel"
