// Stand-in for the IronSource SDK's ad placement (com.ironsource.mediationsdk.model.Placement); the app reads nothing from it.
package com.ironsource.mediationsdk.model;

public class Placement {
}
