import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    static Graphics screenGraphics;
    static boolean paused2, ready2;
    static int difficulty3, lapCount;
    static boolean gameOver3;
    static Sprite[] sprites;
    static int[] pixelBuffer;
    static int cameraHeight;
    private static int panelOffset, nearestIndex;
    static int offTrackTimer;
    private static int fadeLevel3;
    static int boostTimer;
    private static boolean explosionOn;
    private static int curveAngle, cameraAngle, baseSegment, angleDelta, flashTimer;
    static int heightLevel;
    private static Image logoImage, backImage;
    private static int fontWidth, fontHeight, drawX, lineHeight, drawY, colorBase0, colorBase1, colorBase2, colorBase3, colorBase4, cursorBlink, cursorColor;
    private static Image[][] decorImages;
    static int cellWidth;
    private static int colorDark;
    static byte frameCols;
    private static short[] decorOffsets;
    static int currentTime;
    static int[] angleX, angleY;
    static byte[] bytesA;
    private static byte[] bytesJ;
    private static short[][][] groupShapes;
    private static int[] intsM;
    private static int[][] intGrid;
    private static byte[] bytesO;
    private static int[] carData;
    static int[] colorTable, colorIndex;
    static byte[] dataBytes2, dataBytes3;
    static int[] dataInts, dataInts2;
    static byte[] dataBytes4, dataBytes5;
    private static int[] blendTable;
    static int animCount;
    static byte[] animIds;
    static short[] animParams;
    private static short[] animParamsBackup;
    static short[] carrierIds, dataShortsE, dataShortsF, dataShortsG;
    static boolean[] collected;
    private static byte[] bytesY, bytesZ;
    static byte[] bytesA2;
    static int[] dataInts3;
    private static byte[] dataBytes14;
    static int[] dataInts4, dataInts5, dataInts6, dataInts7, dataInts8, dataInts9, dataInts10;
    private static int[] intsD, clipBottom, clipLeft, clipWidth;
    private static short[] frontCount;
    private static Kart[][] carGridA;
    private static short[] backCount;
    private static Kart[][] backSprites;
    private static int buttonCount;
    private static int[] buttonIds, buttonStates, buttonFlags;
    private static int bonusCount, bonusTimer, bonusSpeed, bonusLimit;
    private static int[] buttonColors;
    private static short[] buttonShortsA, buttonShortsB;
    private static int buttonOffset, buttonTimer, buttonRepeat, buttonHeld, buttonPressed, buttonReleased, heightScale, heightOffset, metricF, colorEven, colorFooter;
    static Kart player;
    static Kart[] cars;
    static int carCount;
    private static Kart camera;
    private static Kart[] auxCars;
    static boolean boostActive;
    private static int horizonStep;
    static int frameCounter3;
    private static int shakeX, shakeY;
    public static int gameMode;

    private static void renderFrame() {
        int acX = 0;
        int acY = 0;
        int acZ = 0;
        nearestIndex = 10;
        int segIndex = baseSegment;
        int curveAcc = curveAngle;
        int angleCur = angleY[segIndex] - cameraAngle;
        int posX = -flashTimer;
        int posY = -angleDelta;
        int startZ = -panelOffset;
        int offsetX = player.speed * Trig.sineTable[(512 - (angleY[player.trackIndex] - cameraAngle) < 0 ? 512 - (angleY[player.trackIndex] - cameraAngle) + 2048 : 512 - (angleY[player.trackIndex] - cameraAngle)) & 0x7ff]
                >> 12;
        if (player.trackIndex != baseSegment) {
            offsetX += Trig.sineTable[(512 - (angleY[baseSegment] - cameraAngle) < 0 ? 512 - (angleY[baseSegment] - cameraAngle) + 2048 : 512 - (angleY[baseSegment] - cameraAngle)) & 0x7ff] << 10 >> 12;
        }
        int posZ = startZ - offsetX;
        int roadWidth = cellWidth << 1;
        short slopeSin = 0;
        int i;
        // project the next ten track segments onto the screen
        for (i = 0; i < 10; i++) {
            frontCount[i] = 0;
            backCount[i] = 0;
            int pitch = -Trig.sineTable[(512 - curveAcc < 0 ? 512 - curveAcc + 2048 : 512 - curveAcc) & 0x7ff];
            dataInts3[i] = curveAcc;
            slopeSin = Trig.sineTable[(angleCur < 0 ? angleCur + 2048 : angleCur) & 0x7ff];
            short slopeCos = Trig.sineTable[(512 - angleCur < 0 ? 512 - angleCur + 2048 : 512 - angleCur) & 0x7ff];
            dataInts4[i] = segIndex;
            dataInts5[i] = posX;
            dataInts6[i] = posY;
            dataInts7[i] = posZ;
            dataInts8[i] = pitch;
            dataInts9[i] = slopeSin;
            dataInts10[i] = slopeCos;
            int prevX = posX - cellWidth;
            int prevY = posY;
            int prevZ = posZ;
            posX += pitch >> 2;
            posY += slopeSin >> 2;
            posZ += slopeCos >> 2;
            acX = posX - cellWidth;
            acY = posY;
            acZ = posZ;
            buttonFlags[i] = 0;
            intsD[i] = 0;
            if (acY >= 500) {
                // clip the segment start against the near plane
                if (prevY < 500) {
                    prevX = (acX - prevX) * (500 - prevY) / (acY - prevY) + prevX;
                    prevZ = (acZ - prevZ) * (500 - prevY) / (acY - prevY) + prevZ;
                    prevY = 500;
                }
                int scale = (cameraHeight << 12) / prevY;
                int screenY = heightLevel - (prevZ * scale >> 12);
                int screenX = 120 + (prevX * scale >> 12);
                int spriteW;
                if ((spriteW = roadWidth * scale >> 12) < 20) {
                    screenX += spriteW - 20 >> 1;
                    spriteW = 20;
                } else if (spriteW > 632) {
                    int over = spriteW - 632;
                    screenX += (over >> 1) + over * flashTimer / (cellWidth << 1);
                    spriteW = 632;
                }
                buttonIds[i] = screenX;
                buttonStates[i] = screenY;
                buttonFlags[i] = spriteW;
                intsD[i] = scale;
            }
            segIndex++;
            if (segIndex >= currentTime) {
                segIndex = 0;
            }
            curveAcc += angleX[segIndex];
            angleCur = angleY[segIndex] - cameraAngle;
            int nextSeg;
            if ((nextSeg = segIndex + 1) >= currentTime) {
                nextSeg = 0;
            }
            if (angleX[nextSeg] >= 170) {
                nearestIndex = i;
            }
        }
        if (angleX[player.trackIndex] >= 170) {
            offTrackTimer = 0;
        } else if (offTrackTimer == 0 && angleX[player.trackIndex] < 170) {
            offTrackTimer = 1;
        }
        if (offTrackTimer > 0) {
            offTrackTimer++;
        }
        buttonFlags[i] = 0;
        intsD[i] = 0;
        if (acY >= 500 && slopeSin > 0) {
            int scale = (cameraHeight << 12) / acY;
            int screenY = heightLevel - (acZ * scale >> 12);
            int screenX = 120 + (acX * scale >> 12);
            int spriteW = roadWidth * scale >> 12;
            dataInts5[i] = posX;
            dataInts6[i] = posY;
            dataInts7[i] = posZ;
            if (spriteW < 20) {
                screenX += spriteW - 20 >> 1;
                spriteW = 20;
            }
            buttonIds[i] = screenX;
            buttonStates[i] = screenY;
            buttonFlags[i] = spriteW;
            intsD[i] = scale;
        }
        resetClip();
        int bannerH = backImage.getHeight();
        int bottomY = drawY + bannerH;
        if (!explosionOn && bottomY > buttonCount) {
            bannerH = buttonCount - drawY;
            bottomY = buttonCount;
        }
        if (explosionOn) {
            screenGraphics.setColor(colorBase2);
            screenGraphics.fillRect(0, bottomY, 240, 283 - bottomY + 37);
        }
        // background layers
        if (clipWidth[10] > 0) {
            resetClip();
            if (shakeY > 0) {
                screenGraphics.setColor(colorBase0);
                screenGraphics.fillRect(0 - shakeX, 37 - shakeY, 240, shakeY);
            } else if (shakeY < 0) {
                screenGraphics.setColor(colorDark);
                screenGraphics.fillRect(0 - shakeX, 320, 240, -shakeY);
            }
            screenGraphics.clipRect(clipLeft[10], 37, clipWidth[10], 283);
            int logoH = logoImage.getHeight();
            int logoBottom;
            if ((logoBottom = drawX + logoH) > buttonCount) {
                logoH = buttonCount - drawX;
                logoBottom = buttonCount;
            }
            if (drawX > 37) {
                screenGraphics.setColor(colorBase0);
                screenGraphics.fillRect(0 - shakeX, 37, 240, Math.min(drawX, buttonCount) - 37);
            }
            if (logoH > drawY + cursorColor - drawX) {
                logoH = drawY + cursorColor - drawX;
                logoBottom = drawX + logoH;
            }
            if (logoBottom < drawY + cursorColor) {
                screenGraphics.setColor(colorBase1);
                if (explosionOn) {
                    fillClippedRect(0 - shakeX, logoBottom, 240, drawY + cursorColor - logoBottom);
                } else if (logoBottom < buttonCount) {
                    fillClippedRect(0 - shakeX, logoBottom, 240, Math.min(buttonCount, drawY + cursorColor) - logoBottom);
                }
            }
            if (logoH > 0) {
                screenGraphics.drawRegion(logoImage, 0, 0, 240 - fontWidth, logoImage.getHeight(), 0, fontWidth - shakeX, drawX, 0);
                screenGraphics.drawRegion(logoImage, 240 - fontWidth, 0, fontWidth, logoImage.getHeight(), 0, -shakeX, drawX, 0);
            }
            if (bannerH > 0) {
                screenGraphics.drawRegion(backImage, 0, 0, 240 - lineHeight, bannerH, 0, lineHeight - shakeX, drawY, 0);
                screenGraphics.drawRegion(backImage, 240 - lineHeight, 0, lineHeight, bannerH, 0, -shakeX, drawY, 0);
            }
            if (bottomY < buttonCount) {
                screenGraphics.setColor(colorBase3);
                screenGraphics.fillRect(0 - shakeX, bottomY, 240, buttonCount - bottomY);
            }
            for (int n = 0; n < 5; n++) {
                if (dataBytes2[n] >= 0) {
                    int step = fontWidth - fontHeight;
                    if (angleX[player.trackIndex] > 0 && step < 0 || angleX[player.trackIndex] < 0 && step > 0) {
                        step = 240 - Math.abs(fontWidth - fontHeight);
                    }
                    sprites[dataBytes2[n]].draw(screenGraphics, dataBytes3[n], 0, (dataInts[n] >> 4) - shakeX, dataInts2[n] >> 4, 0);
                    dataInts[n] += dataBytes4[n] + (step << 4);
                    dataInts2[n] += dataBytes5[n];
                    if (dataInts[n] >> 4 > 480) {
                        dataBytes2[n] = -1;
                    }
                }
            }
            fontHeight = fontWidth;
        }
        resetClip();
        int prevShadeA = 0;
        int prevShadeB = 0;
        int stripeLeftX = 0;
        int stripeRightX = 0;
        int wallActive = 0;
        int wallLeft = 0;
        int wallRight = 0;
        int stripeActive = 0;
        int stripeLeftOn = 0;
        int stripeRightOn = 0;
        int rowWidth = 0;
        int seg = baseSegment;
        buttonCount = 320;
        int horizonBot = 320;
        int visibleLeft = 0 - shakeX;
        int visibleWidth = 240;
        int visibleRight = visibleLeft + 240;
        screenGraphics.setColor(0xFF0000);
        resetClip();
        explosionOn = false;
        // road surface, walls and roadside stripes, near to far
        for (int row = 0; row < 10; row++) {
            if ((fadeLevel3 = 20 + (10 - row) * 80 / 10) > 100) {
                fadeLevel3 = 100;
            }
            int leftCovered = 0;
            int rightCovered = 0;
            if ((bytesA2[seg] & 0xc0) == 128) {
                explosionOn = true;
                if ((bytesA2[seg] & 1) != 0) {
                    leftCovered = 1;
                }
                if ((bytesA2[seg] & 2) != 0) {
                    rightCovered = 1;
                }
            }
            if (buttonFlags[row] != 0 && buttonFlags[row + 1] != 0) {
                clipBottom[row] = horizonBot;
                clipLeft[row] = visibleLeft;
                clipWidth[row] = visibleWidth;
                int nearX = buttonIds[row];
                int nearY = buttonStates[row];
                int nearW = buttonFlags[row];
                int farX = buttonIds[row + 1];
                int farY = buttonStates[row + 1];
                int farW = buttonFlags[row + 1];
                int shadeA = bytesA[seg] >> 2 & 3;
                int shadeB = bytesA[seg] >> 4 & 3;
                int roadNearX;
                int roadFarX;
                int roadNearW;
                int roadFarW;
                if (shadeA <= 0 && shadeB <= 0) {
                    roadNearX = nearX;
                    roadFarX = farX;
                    roadNearW = nearW;
                    roadFarW = farW;
                } else if (shadeA + shadeB >= frameCols) {
                    roadNearX = nearX + (nearW >> 1);
                    roadFarX = farX + (farW >> 1);
                    roadNearW = 0;
                    roadFarW = 0;
                } else {
                    int unitA = nearW / frameCols;
                    int unitB = farW / frameCols;
                    int stepA = unitA * shadeA;
                    int stepB = unitB * shadeA;
                    roadNearX = nearX + stepA;
                    roadNearW = nearW - (stepA + unitA * shadeB);
                    roadFarX = farX + stepB;
                    roadFarW = farW - (stepB + unitB * shadeB);
                }
                if (shadeA != prevShadeA || shadeB != prevShadeB) {
                    wallActive = 0;
                }
                prevShadeA = shadeA;
                prevShadeB = shadeB;
                if (nearY >= 37 && farY <= 320) {
                    int depth;
                    int shadeS;
                    if ((depth = dataInts6[row]) > cursorBlink) {
                        shadeS = (depth - cursorBlink << 8) / (10240 - cursorBlink);
                    } else {
                        shadeS = 0;
                    }
                    if ((bytesZ[seg] & 0xc0) == 128) {
                        if (wallActive == 0) {
                            wallLeft = (bytesZ[seg] & 1) != 0 ? 1 : 0;
                            wallRight = (bytesZ[seg] & 2) != 0 ? 1 : 0;
                        }
                        int rowColor = (seg & 1) == 0 ? colorEven : colorFooter;
                        int wallColor = blendColor(colorBase4, rowColor, shadeS);
                        screenGraphics.setColor(wallColor);
                        int savedBottom = buttonCount;
                        if (wallLeft != 0) {
                            int spanA;
                            int spanB;
                            if (roadNearX < roadFarX) {
                                spanA = roadNearX;
                                spanB = roadFarX;
                            } else {
                                spanA = roadFarX;
                                spanB = roadNearX;
                                if (roadNearX > visibleLeft) {
                                    clipWidth[row] += clipLeft[row] - spanB;
                                    clipLeft[row] = spanB;
                                }
                            }
                            if (spanB > visibleRight) {
                                spanB = visibleRight;
                            }
                            if (spanB > visibleLeft) {
                                if (wallActive == 0 || row == 0) {
                                    spanA = 0 - shakeX;
                                }
                                if (spanA < visibleLeft) {
                                    spanA = visibleLeft;
                                }
                                screenGraphics.fillRect(spanA, 37, spanB - spanA, savedBottom - 37);
                                visibleWidth += visibleLeft - spanB;
                                visibleLeft = spanB;
                            }
                            leftCovered = 1;
                        }
                        if (wallRight != 0) {
                            int spanC = roadNearX + roadNearW;
                            int spanD;
                            if ((spanD = roadFarX + roadFarW) > spanC) {
                                int swapTmp = spanC;
                                spanC = spanD;
                                spanD = swapTmp;
                                if (swapTmp < visibleRight) {
                                    clipWidth[row] = spanD - clipLeft[row];
                                }
                            }
                            if (spanD < visibleLeft) {
                                spanD = visibleLeft;
                            }
                            if (spanD < visibleRight) {
                                if (wallActive == 0 || row == 0) {
                                    spanC = 240 - shakeX;
                                }
                                if (spanC > visibleRight) {
                                    spanC = visibleRight;
                                }
                                screenGraphics.fillRect(spanD, 37, spanC - spanD, savedBottom - 37);
                                visibleWidth = spanD - visibleLeft;
                            }
                            rightCovered = 1;
                        }
                        wallActive = 1;
                    }
                    visibleRight = visibleLeft + visibleWidth;
                    if (nearY < farY) {
                        if (nearY < horizonBot) {
                            horizonBot = nearY + 1;
                        }
                        clipBottom[row] = horizonBot;
                    } else if (nearY >= farY) {
                        int rowEnd = nearY;
                        if (nearY >= buttonCount) {
                            rowEnd = buttonCount - 1;
                        } else if (rowEnd >= 320) {
                            rowEnd = 319;
                        }
                        if (farY < 37) {
                            farY = 37;
                        }
                        if (rowEnd >= farY && clipWidth[row] > 0) {
                            int bandColor = (seg & 1) == 0 ? colorTable[colorIndex[seg] << 2] : colorTable[(colorIndex[seg] << 2) + 1];
                            int blendB = blendColor(colorBase3, bandColor, shadeS);
                            if ((bytesY[seg] & 0xc0) == 64) {
                                int stripe = bytesY[seg] & 0xf;
                                int stripeColor;
                                if (((stripeColor = intGrid[stripe][seg & 1]) & 0xffffff) != 16711935) {
                                    stripeColor = blendColor(colorBase4, stripeColor, shadeS);
                                }
                                int stripeW = intsM[stripe];
                                int farScale = intsD[row + 1];
                                if (stripeActive == 0) {
                                    stripeLeftOn = 0;
                                    stripeRightOn = 0;
                                    byte stripeFlags = bytesO[stripe];
                                    int stripeOff = stripeW * intsD[row] >> 12;
                                    if ((stripeFlags & 1) != 0) {
                                        stripeLeftX = roadNearX - stripeOff;
                                        stripeLeftOn = 1;
                                    }
                                    if ((stripeFlags & 2) != 0) {
                                        stripeRightX = roadNearX + roadNearW + stripeOff;
                                        stripeRightOn = 1;
                                    }
                                    stripeActive = 1;
                                }
                                int stripeOffB = stripeW * farScale >> 12;
                                int stripeEnd = 0;
                                if (stripeLeftOn != 0) {
                                    int oldEdge = stripeLeftX;
                                    int farEdge;
                                    stripeLeftX = farEdge = roadFarX - stripeOffB - 1;
                                    int nearEdge = oldEdge;
                                    if (oldEdge <= visibleRight && farEdge <= visibleRight) {
                                        int cutY = nearY;
                                        int fillX;
                                        int cornerY;
                                        int innerX;
                                        if (farEdge > nearEdge) {
                                            if (nearEdge < visibleLeft) {
                                                cutY = farY + (nearY - farY) * (visibleLeft - farEdge) / (nearEdge - farEdge) + 1;
                                                nearEdge = visibleLeft;
                                            }
                                            cutY--;
                                            fillX = nearEdge;
                                            cornerY = cutY;
                                            innerX = farEdge;
                                        } else {
                                            if (farEdge < visibleLeft) {
                                                farEdge = visibleLeft;
                                            }
                                            fillX = farEdge;
                                            cornerY = farY;
                                            innerX = nearEdge;
                                        }
                                        int max;
                                        if ((max = Math.max(roadNearX + 2, roadFarX + 2)) > visibleLeft) {
                                            if ((stripeColor & 0xffffff) != 16711935) {
                                                screenGraphics.setColor(stripeColor);
                                                if (innerX > visibleLeft) {
                                                    screenGraphics.fillRect(visibleLeft, farY, innerX - visibleLeft, nearY - farY);
                                                }
                                            }
                                            screenGraphics.setColor(blendB);
                                            if (innerX > visibleLeft) {
                                                screenGraphics.fillTriangle(innerX, cutY, farEdge, farY, nearEdge, cornerY);
                                                if (cutY != nearY) {
                                                    screenGraphics.fillRect(fillX, cutY, innerX - fillX, nearY - cutY);
                                                }
                                            }
                                            if (max > innerX) {
                                                screenGraphics.fillRect(innerX, farY, max - innerX, nearY - farY);
                                            }
                                        }
                                    }
                                    leftCovered = 1;
                                    stripeEnd = Math.max(roadNearX, roadFarX);
                                }
                                if (stripeRightOn != 0) {
                                    int oldEdge = stripeRightX;
                                    int farEdge;
                                    stripeRightX = farEdge = roadFarX + roadFarW + stripeOffB;
                                    int nearEdge = oldEdge;
                                    if (oldEdge >= visibleLeft && farEdge >= visibleLeft) {
                                        int cutY = nearY;
                                        int fillEnd;
                                        int innerX;
                                        int cornerY;
                                        if (farEdge < nearEdge) {
                                            if (nearEdge > visibleRight) {
                                                cutY = farY + (nearY - farY) * (visibleRight - farEdge) / (nearEdge - farEdge) + 1;
                                                nearEdge = visibleRight;
                                            }
                                            cutY--;
                                            fillEnd = nearEdge;
                                            innerX = farEdge;
                                            cornerY = cutY;
                                        } else {
                                            if (farEdge > visibleRight) {
                                                farEdge = visibleRight;
                                            }
                                            fillEnd = farEdge;
                                            innerX = nearEdge;
                                            cornerY = farY;
                                        }
                                        int min;
                                        if ((min = Math.min(roadNearX + roadNearW - 2, roadFarX + roadFarW - 2)) < visibleRight) {
                                            if ((stripeColor & 0xffffff) != 16711935) {
                                                screenGraphics.setColor(stripeColor);
                                                if (innerX < visibleRight) {
                                                    screenGraphics.fillRect(innerX, farY, visibleRight - innerX, nearY - farY);
                                                }
                                            }
                                            screenGraphics.setColor(blendB);
                                            if (innerX < visibleRight) {
                                                screenGraphics.fillTriangle(innerX, cutY, farEdge, farY, nearEdge, cornerY);
                                                if (cutY != nearY) {
                                                    screenGraphics.fillRect(farEdge, cutY, fillEnd - innerX, nearY - cutY);
                                                }
                                            }
                                            if (min < innerX) {
                                                if (min < stripeEnd) {
                                                    min = stripeEnd;
                                                }
                                                screenGraphics.fillRect(min, farY, innerX - min, nearY - farY);
                                            }
                                        }
                                    }
                                    rightCovered = 1;
                                }
                            }
                            if (leftCovered == 0) {
                                int min = Math.min(Math.max(roadNearX, roadFarX) + 2, visibleRight);
                                if (visibleLeft < min) {
                                    screenGraphics.setColor(blendB);
                                    screenGraphics.fillRect(visibleLeft, farY, min - visibleLeft, nearY - farY);
                                }
                            }
                            if (rightCovered == 0) {
                                int max = Math.max(Math.min(roadNearX + roadNearW, roadFarX + roadFarW) - 2, visibleLeft);
                                if (visibleRight > max) {
                                    screenGraphics.setColor(blendB);
                                    screenGraphics.fillRect(max, farY, visibleRight - max, nearY - farY);
                                }
                            }
                            int stepX = (farX - nearX << 16) / (farY - nearY - 1);
                            int stepW = (farW - nearW << 16) / (farY - nearY - 1);
                            int scanX = (nearX << 16) + (rowEnd - nearY) * stepX;
                            int scanW = (nearW << 16) + (rowEnd - nearY) * stepW;
                            if (shadeA + shadeB < frameCols) {
                                Image[] images;
                                if (dataBytes14[seg] >= 1) {
                                    images = null;
                                } else {
                                    images = decorImages[dataBytes14[seg]];
                                }
                                // draw the road texture one screen line at a time
                                while (rowEnd >= farY) {
                                    int rowW;
                                    int fullW = rowW = scanW >> 16;
                                    rowW -= 20;
                                    int frameIdx = rowW >> 2;
                                    if (dataBytes14[seg] < 1) {
                                        rowWidth = images[frameIdx].getWidth();
                                    }
                                    int drawLeft = (scanX >> 16) - (rowWidth - fullW >> 1);
                                    int srcOff = decorOffsets[frameIdx] * shadeA;
                                    int destLeft = drawLeft + srcOff;
                                    rowWidth -= srcOff + decorOffsets[frameIdx] * shadeB;
                                    int clipDelta;
                                    if ((clipDelta = destLeft - clipLeft[row]) < 0) {
                                        rowWidth += clipDelta;
                                        srcOff -= clipDelta;
                                        destLeft = clipLeft[row];
                                    }
                                    int clipOver;
                                    if ((clipOver = clipLeft[row] + clipWidth[row] - (destLeft + rowWidth)) < 0) {
                                        rowWidth += clipOver;
                                    }
                                    if (rowWidth > 0) {
                                        if (dataBytes14[seg] >= 1) {
                                            screenGraphics.drawRGB(pixelBuffer, srcOff, rowWidth, destLeft, rowEnd, rowWidth, 1, false);
                                        } else {
                                            screenGraphics.drawRegion(images[frameIdx], srcOff, 0, rowWidth, 1, 0, destLeft, rowEnd, 20);
                                        }
                                    }
                                    rowEnd--;
                                    scanX -= stepX;
                                    scanW -= stepW;
                                }
                                buttonCount = rowEnd + 1;
                            } else {
                                buttonCount = farY;
                            }
                        }
                    }
                }
                seg++;
                if (seg >= currentTime) {
                    seg = 0;
                }
                if (((bytesZ[seg] | bytesA2[seg]) & 0x20) != 0) {
                    wallActive = 0;
                }
                if ((bytesY[seg] & 0x20) != 0) {
                    stripeActive = 0;
                }
            } else {
                seg++;
                if (seg >= currentTime) {
                    seg = 0;
                }
            }
        }
        fadeLevel3 = 100;
        clipLeft[10] = visibleLeft;
        clipWidth[10] = visibleWidth;
        if (!boostActive) {
            for (int n = 0; n < auxCars.length; n++) {
                drawKart(auxCars[n]);
            }
        }
        for (int n = 0; n < carCount; n++) {
            drawKart(cars[n]);
        }
        drawKart(player);
        drawKart(camera);
        if (angleX[player.trackIndex] != 0 && angleX[player.lapIndex] == 0) {
            lapCount = 0;
        }
        int tailLeft = 0;
        int tailRight = 0;
        int tailTop = 0;
        int tailActive = 0;
        horizonStep = (dataInts5[3] - dataInts5[0]) / 10;
        // scenery and cars, far to near
        for (int row = 9; row >= 0; row--) {
            if ((fadeLevel3 = 20 + (10 - row) * 80 / 10) > 100) {
                fadeLevel3 = 100;
            }
            if (row < nearestIndex) {
                resetClip();
                screenGraphics.clipRect(clipLeft[row], 37, clipWidth[row], clipBottom[row] - 37);
                int segA = dataInts4[row];
                int xA = dataInts5[row];
                int yA = dataInts6[row];
                int zA = dataInts7[row];
                int scaleA = intsD[row];
                int shadeO;
                if (yA > cursorBlink) {
                    shadeO = (yA - cursorBlink << 8) / (10240 - cursorBlink);
                } else {
                    shadeO = 0;
                }
                if (segA == 0 && yA > 500) {
                    int markZ = zA + 800;
                    int markLeft;
                    int markRight = (markLeft = buttonIds[row]) + buttonFlags[row];
                    int markY = heightLevel - (markZ * scaleA >> 12);
                    screenGraphics.setColor(0);
                    screenGraphics.drawLine(markLeft, markY, markLeft, buttonStates[row]);
                    screenGraphics.drawLine(markRight, markY, markRight, buttonStates[row]);
                }
                if ((bytesA2[segA] & 0xc0) == 192) {
                    int hiLeft;
                    int hiRight;
                    int hiTop;
                    if (row == 0) {
                        hiLeft = 0 - shakeX;
                        hiRight = 240 - shakeX;
                        hiTop = 37;
                    } else {
                        int hiW = metricF * buttonFlags[row] / cellWidth;
                        hiRight = (hiLeft = buttonIds[row] - (hiW >> 1)) + buttonFlags[row] + hiW;
                        hiTop = heightLevel - ((zA + heightOffset) * scaleA >> 12);
                    }
                    if (tailActive != 0) {
                        int sideColor;
                        int roofColor;
                        if ((segA & 1) == 0) {
                            sideColor = buttonOffset;
                            roofColor = buttonTimer;
                        } else {
                            sideColor = buttonRepeat;
                            roofColor = buttonHeld;
                        }
                        if (shadeO > 0) {
                            sideColor = blendColor(colorBase4, sideColor, shadeO);
                            roofColor = blendColor(colorBase4, roofColor, shadeO);
                        }
                        int nextBottom = buttonStates[row + 1];
                        screenGraphics.setColor(roofColor);
                        fillClippedRect(hiLeft, hiTop, hiRight - hiLeft, tailTop - hiTop);
                        screenGraphics.setColor(sideColor);
                        int bottom = buttonStates[row];
                        fillTriangle(hiLeft, hiTop, hiLeft, bottom, tailLeft, tailTop);
                        fillTriangle(tailLeft, tailTop, hiLeft, bottom, tailLeft, nextBottom);
                        fillTriangle(hiRight, hiTop, hiRight, bottom, tailRight, tailTop);
                        fillTriangle(tailRight, tailTop, hiRight, bottom, tailRight, nextBottom);
                    }
                    tailLeft = hiLeft;
                    tailRight = hiRight;
                    tailTop = hiTop;
                    tailActive = 1;
                    if ((bytesA2[segA] & 0x10) != 0) {
                        int bandW = (hiRight - hiLeft) * buttonReleased >> 10;
                        int bandBot = buttonStates[row];
                        int bandTopY = hiTop - (bandBot - hiTop) * heightScale / heightOffset;
                        int frameColor = buttonPressed;
                        if (shadeO > 0) {
                            frameColor = blendColor(colorBase4, frameColor, shadeO);
                        }
                        screenGraphics.setColor(frameColor);
                        fillClippedRect(hiLeft - bandW, bandTopY, bandW, bandBot - bandTopY);
                        fillClippedRect(hiRight, bandTopY, bandW, bandBot - bandTopY);
                        fillClippedRect(hiLeft, bandTopY, hiRight - hiLeft, hiTop - bandTopY);
                        tailActive = 0;
                    }
                }
                for (int side = 0; side < 2; side++) {
                    short flags;
                    if ((flags = carrierIds[(segA << 1) + side]) != 0 && (yA > 500 || (flags & 0xf000) == 4096)) {
                        if ((flags & 0xf000) == 8192) {
                            if (row >= 9) {
                                continue;
                            }
                            int flip = (flags & 0x800) != 0 ? 1 : 0;
                            int idx = flags & 0x7ff;
                            int spanX = cellWidth + bonusCount;
                            short spanW = buttonShortsA[idx];
                            if (flip != 0) {
                                spanX = -spanX - spanW;
                            }
                            int spanX2 = spanX + spanW;
                            int qa = 120 + ((xA + spanX) * scaleA >> 12);
                            int qb = 120 + ((xA + spanX2) * scaleA >> 12);
                            int qc = heightLevel - ((zA + buttonShortsB[idx]) * scaleA >> 12);
                            int qd = heightLevel - (zA * scaleA >> 12);
                            int scaleN = intsD[row + 1];
                            int zN = dataInts7[row + 1];
                            int qe = heightLevel - ((zN + buttonShortsB[idx]) * scaleN >> 12);
                            int qf = heightLevel - (zN * scaleN >> 12);
                            int tint = blendColor(buttonColors[idx], 0, bonusTimer);
                            if (shadeO != 0) {
                                tint = blendColor(colorBase4, tint, shadeO);
                            }
                            screenGraphics.setColor(tint);
                            fillClippedRect(qa, qc, qb - qa, qd - qc);
                            int qg = 120 + ((dataInts5[row + 1] + spanX2) * scaleN >> 12);
                            int qh = 120 + ((dataInts5[row + 1] + spanX) * scaleN >> 12);
                            if (qg > qb) {
                                int tint2 = blendColor(buttonColors[idx], 16777215, bonusLimit);
                                if (shadeO != 0) {
                                    tint2 = blendColor(colorBase4, tint2, shadeO);
                                }
                                screenGraphics.setColor(tint2);
                                fillTriangle(qb, qc, qg, qe, qb, qd);
                                fillTriangle(qg, qe, qb, qd, qg, qf);
                            } else {
                                int tint2 = blendColor(buttonColors[idx], 0, bonusSpeed);
                                if (shadeO != 0) {
                                    tint2 = blendColor(colorBase4, tint2, shadeO);
                                }
                                screenGraphics.setColor(tint2);
                                fillTriangle(qh, qe, qa, qc, qh, qf);
                                fillTriangle(qa, qc, qh, qf, qa, qd);
                            }
                        }
                        if ((flags & 0xf000) == 12288 && row != 0 && row < 15) {
                            int flipB = (flags & 0x800) != 0 ? 1 : 0;
                            int shapeIdx = flags & 0xff;
                            int moverIdx;
                            if ((moverIdx = ((flags & 0x700) >> 8) - 1) >= 0 && !collected[(segA << 1) + side] && carData[moverIdx * 5] == player.trackIndex) {
                                collected[(segA << 1) + side] = true;
                            }
                            if (collected[(segA << 1) + side]) {
                                dataShortsE[(segA << 1) + side] += carData[moverIdx * 5 + 1];
                                dataShortsF[(segA << 1) + side] += carData[moverIdx * 5 + 2];
                                dataShortsG[(segA << 1) + side] += carData[moverIdx * 5 + 3];
                            }
                            int polyColor = 0;
                            for (int part = 0; part < bytesJ[shapeIdx]; part++) {
                                short[] shape;
                                if ((shape = groupShapes[shapeIdx][part])[0] == 0) {
                                    polyColor = shape[3] + (shape[2] << 8) + (shape[1] << 16);
                                    if (shadeO != 0) {
                                        polyColor = blendColor(colorBase4, polyColor, shadeO);
                                    }
                                } else if (shape[0] == 1) {
                                    int lx;
                                    int rx;
                                    if (flipB != 0) {
                                        rx = (lx = -shape[1] + xA + dataShortsE[(segA << 1) + side]) - shape[3];
                                    } else {
                                        lx = (rx = shape[1] + xA + dataShortsE[(segA << 1) + side]) + shape[3];
                                    }
                                    int ty;
                                    int by = (ty = shape[2] + zA + dataShortsG[(segA << 1) + side]) + shape[4];
                                    int sxL = 120 + (rx * scaleA >> 12);
                                    int sxR = 120 + (lx * scaleA >> 12);
                                    int syB = heightLevel - (by * scaleA >> 12);
                                    int syT = heightLevel - (ty * scaleA >> 12);
                                    screenGraphics.setColor(polyColor);
                                    fillClippedRect(sxL, syB, sxR - sxL, syT - syB);
                                } else if (shape[0] == 2) {
                                    int pA = row + (shape[2] >> 14);
                                    int pB = row + (shape[4] >> 14);
                                    int pC = row + (shape[6] >> 14);
                                    if (pA < 10 && pB < 10 && pC < 10) {
                                        int sA = intsD[pA];
                                        int sB = intsD[pB];
                                        int sC = intsD[pC];
                                        if (sA != 0 && sB != 0 && sC != 0) {
                                            int zA2 = (shape[2] & 0x1fff) + dataInts7[pA] + dataShortsG[(segA << 1) + side];
                                            int zB2 = (shape[4] & 0x1fff) + dataInts7[pB] + dataShortsG[(segA << 1) + side];
                                            int zC2 = (shape[6] & 0x1fff) + dataInts7[pC] + dataShortsG[(segA << 1) + side];
                                            int xa;
                                            int xb;
                                            int xc;
                                            if (flipB != 0) {
                                                xa = -shape[1] + dataInts5[pA] + dataShortsE[(segA << 1) + side];
                                                xb = -shape[3] + dataInts5[pB] + dataShortsE[(segA << 1) + side];
                                                xc = -shape[5] + dataInts5[pC] + dataShortsE[(segA << 1) + side];
                                            } else {
                                                xa = shape[1] + dataInts5[pA] + dataShortsE[(segA << 1) + side];
                                                xb = shape[3] + dataInts5[pB] + dataShortsE[(segA << 1) + side];
                                                xc = shape[5] + dataInts5[pC] + dataShortsE[(segA << 1) + side];
                                            }
                                            int px1 = 120 + (xa * sA >> 12);
                                            int px2 = 120 + (xb * sB >> 12);
                                            int px3 = 120 + (xc * sC >> 12);
                                            int py1 = heightLevel - (zA2 * sA >> 12);
                                            int py2 = heightLevel - (zB2 * sB >> 12);
                                            int py3 = heightLevel - (zC2 * sC >> 12);
                                            screenGraphics.setColor(polyColor);
                                            fillTriangle(px1, py1, px2, py2, px3, py3);
                                        }
                                    }
                                } else if (shape[0] == 3) {
                                    int pD = row + (shape[2] >> 14);
                                    int pE = row + (shape[4] >> 14);
                                    if (pD <= 10 && pE <= 10) {
                                        int sD = intsD[pD];
                                        int sE = intsD[pE];
                                        if (sD != 0 && sE != 0) {
                                            int zD = (shape[2] & 0x1fff) + dataInts7[pD] + dataShortsG[(segA << 1) + side];
                                            int zE = (shape[4] & 0x1fff) + dataInts7[pE] + dataShortsG[(segA << 1) + side];
                                            int xD;
                                            int xE;
                                            if (flipB != 0) {
                                                xD = -shape[1] + dataInts5[pD] + dataShortsE[(segA << 1) + side];
                                                xE = -shape[3] + dataInts5[pE] + dataShortsE[(segA << 1) + side];
                                            } else {
                                                xD = shape[1] + dataInts5[pD] + dataShortsE[(segA << 1) + side];
                                                xE = shape[3] + dataInts5[pE] + dataShortsE[(segA << 1) + side];
                                            }
                                            int lx1 = 120 + (xD * sD >> 12);
                                            int lx2 = 120 + (xE * sE >> 12);
                                            int ly1 = heightLevel - (zD * sD >> 12);
                                            int ly2 = heightLevel - (zE * sE >> 12);
                                            screenGraphics.setColor(polyColor);
                                            screenGraphics.drawLine(lx1, ly1, lx2, ly2);
                                        }
                                    }
                                }
                            }
                        }
                        if ((flags & 0xf000) == 4096) {
                            int mirrored = (flags & 0x800) == 0 ? 1 : 0;
                            int propIdx = flags & 0x7ff;
                            short propX;
                            if ((propX = animParams[propIdx]) == -9999) {
                                if (propIdx >= animCount) {
                                    carrierIds[(segA << 1) + side] = 0;
                                }
                            } else if ((yA += animParamsBackup[propIdx]) > 500 || propIdx == 11 && gameMode == 0 || propIdx == 8) {
                                if (animParamsBackup[propIdx] != 0) {
                                    int propDepth = dataInts6[row] + animParamsBackup[propIdx];
                                    if (dataInts6[row] + (dataInts9[row] >> 2) >= 500) {
                                        if (dataInts6[row] < 500) {
                                            propDepth = 500;
                                        }
                                        scaleA = (cameraHeight << 12) / propDepth;
                                    }
                                }
                                int spriteId = animIds[propIdx] & 0xff;
                                int spriteX = propX + xA;
                                int spriteY = blendTable[spriteId] + zA;
                                int spriteScale;
                                if (yA > 710) {
                                    spriteScale = Math.min(4096, (710 << 12) / (yA - 710));
                                } else {
                                    spriteScale = 4096;
                                }
                                if (spriteId == 11 && gameMode == 0 || spriteId == 8) {
                                    if (yA == 710) {
                                        return;
                                    }
                                    spriteScale = (710 << 12) / (yA - 710);
                                }
                                int spriteSX = 120 + (spriteX * scaleA >> 12);
                                int spriteSY = heightLevel - (spriteY * scaleA >> 12);
                                try {
                                    drawSprite(spriteId + 28, spriteScale, spriteSX, spriteSY, mirrored != 0 ? 1 : 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            if (row <= 12) {
                Kart[] backRow = backSprites[row];
                short backN = backCount[row];
                for (int n = 0; n < backN; n++) {
                    backRow[n].renderMarker();
                }
                Kart[] frontRow = carGridA[row];
                short frontN = frontCount[row];
                for (int n = 0; n < frontN; n++) {
                    frontRow[n].render();
                }
            }
        }
        fadeLevel3 = 100;
        if (boostTimer > 0 && !gameOver3 && frameCounter3 % 4 < 2) {
            boostTimer--;
        }
    }
}
