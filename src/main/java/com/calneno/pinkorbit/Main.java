/*
 * Adds nothing to MMFRuntime, so every behavior of this class is inherited from it.
 */
package com.calneno.pinkorbit;

import Runtime.MMFRuntime;

public class Main extends MMFRuntime{}
