console.log("main.js 1.0.4");
