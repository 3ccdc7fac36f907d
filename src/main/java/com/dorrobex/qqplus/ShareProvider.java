/*
 * Adds nothing to FileProvider; it only gives this provider its own class.
 */
package com.dorrobex.qqplus;

import androidx.core.content.FileProvider;

public class ShareProvider extends FileProvider {
}
