/*
 * Notification settings screen with no behaviour beyond AppCompatActivity's own.
 */
package com.privivio.beast.ui.notification.settings

import androidx.appcompat.app.AppCompatActivity

class Activity : AppCompatActivity()
