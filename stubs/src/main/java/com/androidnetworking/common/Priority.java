// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (not served).
// Requests run on one executor whatever their priority; the priority is kept on the request.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
