// Stand-in for Firebase's KTX entry object (not served here).
package com.google.firebase.ktx

object Firebase
