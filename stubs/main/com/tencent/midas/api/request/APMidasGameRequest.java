// Stands in for the billing SDK's (com.tencent.midas) game-currency recharge request.
package com.tencent.midas.api.request;

/** A recharge of the game's currency. */
public class APMidasGameRequest extends APMidasBaseRequest {
}
