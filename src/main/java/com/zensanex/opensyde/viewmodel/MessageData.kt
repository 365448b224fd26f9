/*
 * Pairs a fixed fragment count with text that can be changed.
 */
package com.zensanex.opensyde.viewmodel

data class MessageData(val fragmentCount: Int, var data: String)
