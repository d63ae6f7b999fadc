/*
 * Notification list screen with no behaviour beyond AppCompatActivity's own.
 */
package com.privivio.beast.ui.notification.list

import androidx.appcompat.app.AppCompatActivity

class Activity : AppCompatActivity()
