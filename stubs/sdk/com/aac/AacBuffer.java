// Stand-in for com.aac.AacBuffer (the AAC codec library "aac", native, not available here): an int cell the
// codec calls fill in (e.g. the byte count a decode step produced).
package com.aac;

public class AacBuffer {
    int value;

    AacBuffer(int value) {
        this.value = value;
    }
}
