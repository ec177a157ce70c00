/*
 * Empty marker interface that most presenters in these contracts extend; it declares no members.
 */
package com.quavatro.goldassistant.contract

interface BasePresenter
