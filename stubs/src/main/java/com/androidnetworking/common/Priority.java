// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (not served).
// Requests run on one executor in the order given; the priority is kept on the request.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
